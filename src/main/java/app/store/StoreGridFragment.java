/*
 * Shows store groups as a two-column grid, together with a banner ad, the user's point balance,
 * and search and close buttons taken from the host activity's layout. Once the view exists,
 * setupViews wires these views and asks the server for the group list. listCallback turns the
 * reply into GroupInfo entries in the adapter. Each cell shows either a bundled icon or a server
 * image through the shared ImageLoader, whose pause, resume and release follow the fragment
 * lifecycle. Tapping a cell requests that group's products, and productListCallback then shows a
 * notice or opens the list screen with them.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DialogUtils;
import app.common.ImageLoader;
import app.common.PhoneNumbers;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.BannerAdView;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.cpp.scene.store.StoreListActivity;
import com.tnkfactory.ad.cpp.scene.store.StoreProductSearchActivity;
import com.tnkfactory.ad.rwd.ApiServices;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;
import session.MemberApi;

import java.util.ArrayList;
import java.util.Map;

public class StoreGridFragment extends Fragment implements AbsListView.OnScrollListener {

    public static final String TAG = "###" + StoreGridFragment.class.getSimpleName() + "###";

    /**
     * Created in setupViews and replaced on each call; it is null before that, so the lifecycle
     * methods check it before use.
     */
    public ImageLoader imageLoader = null;

    /**
     * Holds the grid cells; listCallback refills its items, and onItemClick reads them by position
     * when a cell is tapped.
     */
    public StoreGridAdapter adapter = new StoreGridAdapter();
    public ImageView    searchButton;
    public BannerAdView bannerAdView;

    public RelativeLayout bannerContainer;
    /**
     * Shows the formatted point balance once getUserPoint returns.
     */
    public TextView       pointAmountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps a group id from 1 to 12 to its bundled icon; any other id returns 0.
     */
    public static int getIconResource(int groupId)
    {
        int iconResource = 0;

        // Example: group 3 maps to store_01, while group 13 or 0 takes the default branch and
        // returns 0.
        switch (groupId) {
            case 1:
                iconResource = R.drawable.store_05;
                break;
            case 2:
                iconResource = R.drawable.store_10;
                break;
            case 3:
                iconResource = R.drawable.store_01;
                break;
            case 4:
                iconResource = R.drawable.store_06;
                break;
            case 5:
                iconResource = R.drawable.store_08;
                break;
            case 6:
                iconResource = R.drawable.store_02;
                break;
            case 7:
                iconResource = R.drawable.store_09;
                break;
            case 8:
                iconResource = R.drawable.store_11;
                break;
            case 9:
                iconResource = R.drawable.store_03;
                break;
            case 10:
                iconResource = R.drawable.store_04;
                break;
            case 11:
                iconResource = R.drawable.store_07;
                break;
            case 12:
                iconResource = R.drawable.store_12;
                break;
            default:
                break;
        }

        return iconResource;
    }//End of getIconResource

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.com_tnk_cpp_store_grid_layout;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sets the loader's paused flag directly; onResume calls resume() to undo it.
        if (this.imageLoader != null) this.imageLoader.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.imageLoader != null) this.imageLoader.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.imageLoader != null) {
            // Releases the loader when the fragment is destroyed; setupViews also releases an old
            // loader before it makes a new one.
            this.imageLoader.release();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews looks up its views through getActivity(), so it runs here, after the
        // fragment's view has been created.
        setupViews();
    }

    /**
     * Makes a fresh loader, binds the activity's views and buttons, starts the group-list request,
     * loads the banner and fetches points. Both requests answer through callbacks, so the grid and
     * the balance fill in later.
     */
    public final void setupViews() {
        // Releases the previous loader so that only the new one is kept in the field.
        if (imageLoader != null) imageLoader.release();
        imageLoader = new ImageLoader(getActivity());

        // These lookups search the activity rather than the fragment's own view, so the ids must
        // exist in the activity's hierarchy; a missing id gives null, and the later calls on that
        // view throw.
        searchButton    = getActivity().findViewById(R.id.store_grid_search_btn);
        bannerContainer = getActivity().findViewById(R.id.banner_ad_view1);
        pointAmountView = getActivity().findViewById(R.id.point_amount_tx);

        closeButton = getActivity().findViewById(R.id.iv_close_tnk);
        closeButton.setVisibility(View.VISIBLE);
        // The close icon sends a back press, while v_close_tnk below finishes the whole activity.
        closeButton.setOnClickListener(view -> getActivity().onBackPressed());

        getActivity().findViewById(R.id.v_close_tnk).setOnClickListener(view -> getActivity().finish());


        RecyclerView recyclerView = getActivity().findViewById(R.id.store_grid);
        recyclerView.setAdapter(adapter  );
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        searchButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), StoreProductSearchActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a search activity already in the task and
            // drops anything above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });

        // The reply arrives in listCallback; until then the grid has no cells.
        new ApiServices(getActivity()).invoke(getActivity(), false, listCallback, "cpp.str", "getGroupList", "::sessionInfo::");

        // The banner is added to its container before load; its listener only logs load, show and
        // click events, and errors are ignored.
        bannerAdView = new BannerAdView(getActivity(), "cpp_banner");
        bannerContainer.addView(bannerAdView);
        bannerAdView.setListener(new AdListener() {
            @Override
            public void onLoad(AdItem adItem) {
                Log.e("테스트", "onLoad AdItem: " + adItem.toString());
            }

            @Override
            public void onShow(AdItem adItem) {
                Log.e("테스트", "onShowAdItem: " + adItem.toString());
            }

            @Override
            public void onClick(AdItem adItem) {
                Log.e("테스트", "onClick: " + adItem.toString());
            }

            @Override
            public void onError(AdItem adItem, AdError adError) {
            }
        });
        bannerAdView.load();

        // A ret_cd of 0 shows cur_pnt through formatThousands, a ret_cd of 112 shows 0, and any
        // other code or a null reply leaves the text unchanged.
        MemberApi.getUserPoint(getActivity(), true, new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object result) {
                ValueObject resVO = (ValueObject) result;
                if (resVO != null) {
                    int retCd = resVO.getInt("ret_cd");
                    if (retCd == 0) {
                        String priceStr = PhoneNumbers.formatThousands(resVO.getString("cur_pnt"));
                        pointAmountView.setText(priceStr);
                    } else if (retCd == 112) {
                        pointAmountView.setText("0");
                    }
                }
            }
        });
    }

    /**
     * Close icon from the activity; setupViews makes it visible and wires it.
     */
    public ImageView closeButton;

    /**
     * Binds GroupInfo entries in list order; listCallback replaces its public list and then calls
     * notifyDataSetChanged.
     */
    public class StoreGridAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public ArrayList<GroupInfo> items = new ArrayList<>();

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_tnk_cpp_store_grid_item_layout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            GroupInfo item = items.get(position);
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * One store group as parsed from a server row, with the fields grp_cd, img_yn, grp_nm and
     * updt_dt.
     */
    public class GroupInfo {
        public int    groupId;
        /**
         * Only the exact string Y makes bind load the image from the server.
         */
        public String hasImage;
        public String name;
        /**
         * Taken from updt_dt and passed to the ImageLoader together with the group id.
         */
        public long   updatedAt;
    }

    /**
     * Finds its views once, in the constructor; bind sets visibility again each time because
     * holders are reused across positions.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup itemLayout;
        public ImageView productImage;

        public FrameLayout nativeAdImage;

        public TextView productDesc;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemLayout       = itemView.findViewById(R.id.store_grid_item_layout);

            nativeAdImage     = itemView.findViewById(R.id.store_grid_item_native_ad_image);
            productImage      = itemView.findViewById(R.id.store_grid_item_product_image);
            productDesc       = itemView.findViewById(R.id.store_grid_item_product_desc);
        }

        public void bind(GroupInfo item, int position) {
            productImage .setVisibility(View.VISIBLE);
            productDesc    .setVisibility(View.VISIBLE);
            // The native ad frame is hidden on every bind, so each cell shows an image and text.
            nativeAdImage.setVisibility(View.GONE);

            int groupId = item.groupId;

            Context   context  = getActivity();
            // Reads the SDK preference on every bind; when use_default_shop_icon is true, the
            // bundled icon is used even if the server has an image.
            SharedPreferences prfs = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE);
            boolean   useDefaultShopIcon = prfs.getBoolean("use_default_shop_icon", false);

            if(useDefaultShopIcon) {
                int iconResId = StoreGridFragment.getIconResource(groupId);
                productImage .setImageResource(iconResId);
            } else {
                // Any other hasImage value, null included, falls back to the bundled icon for the
                // group.
                if ("Y".equals(item.hasImage)) {
                    Log.e("storeGridAdapter", "서버 이미지 있음");

                    if (productImage != null) {
                        imageLoader.displayImage(productImage, groupId, item.updatedAt, 3);
                    }
                } else {
                    if (productImage != null) {
                        Log.e("storeGridAdapter","서버 이미지 없음 setImageResource groupId: " + groupId);
                        int iconResId = StoreGridFragment.getIconResource(groupId);
                        productImage .setImageResource(iconResId);
                    }
                }
            }
            productDesc.setText(item.name);

            // The listener captures the position given at bind time, and onItemClick reads
            // adapter.items at that index.
            itemLayout.setOnClickListener(view -> {
                onItemClick(position, view);
            });
        }

        /**
         * Sends the tapped group's id to the server; the products arrive in productListCallback.
         */
        private void onItemClick(int position, View view) {
            GroupInfo groupInfo = adapter.items.get(position);
            int groupId = groupInfo.groupId;
            new ApiServices(getActivity()).invoke(getActivity(), false, productListCallback, "cpp.str", "getProductListOfGroup", "::sessionInfo::", groupId);
        }
    }

    /**
     * Turns the group reply into GroupInfo entries and replaces the adapter's items; a null or
     * empty reply returns early and keeps the current grid.
     */
    public ServiceCallback listCallback = new ServiceCallback() {
        @Override
        public void onError(Context context, Throwable throwable) {
            Log.e(TAG, "onError list");
            super.onError(context, throwable);
        }

        @Override
        public void onReturn(Context context, Object result) {
            Log.e(TAG, "onReturn result");

            if (result == null) return;
            ValueObject groupsVO = (ValueObject) result;
            if (groupsVO.size() == 0) return;
            ArrayList<GroupInfo> groupsList = new ArrayList<>();

            for (int i = 0; i < groupsVO.size(); i++) {
                // The casts expect grp_cd as an Integer, updt_dt as a Long and the other two
                // fields as Strings; a missing grp_cd or updt_dt throws when unboxed into the
                // primitive field.
                Map groupVO = groupsVO.get(i);
                GroupInfo   groupInfo = new GroupInfo();

                groupInfo.groupId = (Integer) groupVO.get("grp_cd");
                groupInfo.hasImage = (String) groupVO.get("img_yn");
                groupInfo.updatedAt = (Long) groupVO.get("updt_dt");
                groupInfo.name = (String) groupVO.get("grp_nm");

                groupsList.add(groupInfo);
            }

            // The full list is built before the swap, so a parsing failure part-way through leaves
            // the old items in place.
            adapter.items.clear();
            adapter.items.addAll(groupsList);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens StoreListActivity with the group's products, or shows a notice when the reply is null
     * or empty.
     */
    public ServiceCallback productListCallback = new ServiceCallback() {

        @Override
        public void onError(Context context, Throwable throwable) {
            super.onError(context, throwable);
        }

        @Override
        public void onReturn(Context context, Object result) {

            ValueObject requestListVO = (ValueObject) result;

            try {
                // A null or empty reply shows a notice with no listener; the inner catch keeps a
                // dialog failure from reaching the outer one.
                if (requestListVO == null || requestListVO.size() <= 0) {
                    try {
                        DialogUtils.showInformWithListener(getActivity(), "상품정보가 존재하지 않거나, 판매종료된 상품입니다.", false , null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("productListCallback", "prdListVO.size(): " + requestListVO.size());
                    // Copies the rows into an ArrayList, which is Serializable, so it can travel
                    // in the vo_item extra.
                    ArrayList arrayList = new ArrayList<>(requestListVO.subList(0, requestListVO.size()));

                    Intent intent = new Intent(getActivity(), StoreListActivity.class);
                    // CLEAR_TOP drops any activities above an existing StoreListActivity in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("vo_item", arrayList);
                    startActivity(intent);
                }

            } catch (Exception e) {
                // Any failure while building or starting the intent is printed and otherwise
                // ignored.
                e.printStackTrace();
            }


        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
