/*
 * Builds the member page: on view creation it reads the stored user id and phone number, requests
 * the point balance and member data from the server, and loads a banner ad. It then wires each
 * menu entry to open a fragment, an activity or a CppCommonActivity page. Server replies arrive in
 * callbacks that either set the balance text or save returned URLs into SdkPrefs. The profile,
 * help desk and terms entries replace the content of login_content_layout in the host activity, so
 * the host must contain that container. onResume shows the notice badge from a counter in the same
 * preferences file that the notice entry resets to zero.
 */
package app.mypage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.BannerAdView;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.cpp.CppCommonActivity;
import com.tnkfactory.ad.cpp.mypage.CoinInActivity;
import com.tnkfactory.ad.cpp.mypage.CoinOutActivity;
import com.tnkfactory.ad.rwd.Utils;
import com.tnkfactory.framework.vo.ValueObject;
import com.tnkfactory.tnksoft.R;

import app.common.DialogUtils;
import app.common.PhoneNumbers;
import app.prefs.SdkPrefs;
import session.MemberApi;
import ui.click.ThrottledClickListener;

public class MyPageInfoFragment extends Fragment {

    /**
     * View references filled in onCreateView; onViewCreated attaches a listener to each one, so
     * both methods must keep the same set of views.
     */
    public View closeButton;
    public TextView myInfoText;
    public TextView qaText;
    public TextView pointAmountText;
    public TextView notiText;
    public TextView helpText;
    public TextView csText;
    public TextView savePointText;
    public TextView usePointText;
    public TextView welcomeText;
    public TextView logoutText;
    public TextView termsText;
    public static int pageIndex;

    public BannerAdView bannerAdView;

    /**
     * Both are read from SdkPrefs in onCreateView, and onResume reads userId again. phoneNum is
     * null whenever SdkPrefs finds no stored number or its hash check fails.
     */
    public String userId;
    public String phoneNum;

    /**
     * Static so the anonymous listeners can pass the outer fragment; the option string selects the
     * page, and this class passes notice, helplist or helpdesk.
     */
    public static void openCppPage(MyPageInfoFragment mypageFragment, String option) {
        CppCommonActivity.Companion.start(mypageFragment.getContext(), option, "");

    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.e("MyPageInfoFragment", "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.com_tnk_cpp_mypage_fragment_layout, container, false);
        myInfoText = rootView.findViewById(R.id.tv_my_info);
        welcomeText = rootView.findViewById(R.id.tv_welcome);
        qaText = rootView.findViewById(R.id.qa_tx);
        pointAmountText = rootView.findViewById(R.id.point_amount_tx);
        notiText = rootView.findViewById(R.id.noti_tx);
        helpText = rootView.findViewById(R.id.help_tx);
        csText = rootView.findViewById(R.id.cs_tx);
        termsText = rootView.findViewById(R.id.tv_terms);
        savePointText = rootView.findViewById(R.id.tv_save_point);
        usePointText = rootView.findViewById(R.id.tv_use_point);
        closeButton = rootView.findViewById(R.id.v_close_btn);
        logoutText = rootView.findViewById(R.id.logout_tx);
        bannerAdView = rootView.findViewById(R.id.banner_ad_view);
        userId = SdkPrefs.getNewUserId(getActivity());
        phoneNum = SdkPrefs.getTelNum(getActivity());

        // The reply arrives later in a callback. ret_cd 0 carries cur_pnt, which is formatted
        // before display, and ret_cd 112 shows 0. Any other code, or a null result, leaves the
        // balance text as inflated.
        MemberApi.getUserPoint(getActivity(), true, new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object result) {

                Log.e("getUserPoint", "result: " + result);
                ValueObject vo = (ValueObject) result;
                if (vo != null) {
                    int retCode = vo.getInt("ret_cd");
                    if (retCode == 0) {
                        String cur_pnt = vo.getString("cur_pnt");
                        cur_pnt = PhoneNumbers.formatThousands(cur_pnt);
                        pointAmountText.setText(cur_pnt);
                    } else if (retCode == 112) {
                        pointAmountText.setText("0");
                    }

                }


            }


        });

        // When ret_cd is 0, the five returned URLs are stored in the shared preferences file for
        // later reads. Any other code stores nothing.
        MemberApi.validateMember(getActivity(), new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object result) {
                Log.e("getValidateMember2", "result: " + result);
                ValueObject vo = (ValueObject) result;
                if (vo != null) {
                    int ret_cd = vo.getInt("ret_cd");

                    if (ret_cd == 0) {
                        String help_url = vo.getString("help_url");
                        String helplist_url = vo.getString("helplist_url");
                        String partner_url = vo.getString("partner_url");
                        String notice_url = vo.getString("notice_url");
                        String feed_url = vo.getString("feed_url");

                        SdkPrefs.saveHelpUrl(context, help_url);
                        SdkPrefs.saveHelpListUrl(context, helplist_url);
                        SdkPrefs.savePartnerUrl(context, partner_url);
                        SdkPrefs.saveNoticeUrl(context, notice_url);
                        SdkPrefs.saveFeedUrl(context, feed_url);
                    }
                }
            }

            // Errors only go to the base callback, so a failed request leaves the stored URLs
            // unchanged.
            @Override
            public void onError(Context context, Throwable error) {
                super.onError(context, error);
            }
        });

        // An empty AdListener keeps every default callback; it is set before load so that load
        // events reach it.
        bannerAdView.setListener(new AdListener() {
        });

        bannerAdView.load();

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("MyPageInfoFragment", "onViewCreated");

        // The profile screen gets the phone number and user id through arguments under the keys
        // phoneNum and user_id.
        myInfoText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                ProfileFragment fm = new ProfileFragment();
                Bundle args = new Bundle();
                args.putString("phoneNum", phoneNum);
                args.putString("user_id", userId);
                fm.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.login_content_layout, fm, "my_profile_Fragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack("MyProfile_Fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });


        savePointText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                Intent intent = new Intent(getActivity(), CoinInActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought
                // forward and receives the intent through onNewIntent. Activities above it are
                // closed, so no second copy is stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


        usePointText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                Intent intent = new Intent(getActivity(), CoinOutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


        notiText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                // The counter is reset with commit, which writes synchronously, so onResume reads
                // 0 when the user comes back and hides the badge.
                openCppPage(MyPageInfoFragment.this, "notice");
                SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("noti_count", 0);
                edit.commit();
            }
        });
        helpText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                openCppPage(MyPageInfoFragment.this, "helplist");
            }
        });

        qaText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                HelpDeskFragment fm = new HelpDeskFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.login_content_layout, fm, HelpDeskFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack("Helpdesk_Fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        csText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                openCppPage(MyPageInfoFragment.this, "helpdesk");
            }
        });

        // Logout clears every key in the shared file, including the user id, phone number and
        // notice counter. finish only schedules the teardown, so getActivity still returns the
        // activity for the user-name call that follows.
        logoutText.setOnClickListener(new ThrottledClickListener() {
            private void logout(View v) {
                SdkPrefs.clearPrefs(getActivity());
                getActivity().finish();
                String[] infos = Utils.getWidevineInfo();
                TnkSession.setUserName(getActivity(), infos[0]);
            }

            @Override
            public void onSafeClick() {
                // logout runs only after the confirm button; the cancel action is an empty lambda.
                DialogUtils.showConfirm(getActivity(), "로그아웃 하시겠습니까?", "확인", "취소", true, this::logout, v -> {});
            }
        });


        termsText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                // Index 0 is passed to the terms screen factory; the screen replaces the same
                // container as the profile and help desk screens.
                Fragment fragment = TermsWebViewFragment.Factory.newInstance(0);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.login_content_layout, fragment, TermsWebViewFragment.class.getSimpleName());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack("TermsWebViewFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        closeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick() {
                getActivity().finish();
            }
        });

        // The welcome line uses the formatted phone number read in onCreateView.
        welcomeText.setText(String.format("%s님,\n환영합니다!", PhoneNumbers.formatPhone(phoneNum)));


    }


    @Override
    public void onResume() {
        super.onResume();

        // Reading the id again picks up a value saved while another screen was on top.
        userId = SdkPrefs.getNewUserId(getActivity());
        // The badge is looked up in the activity's view tree, not in this fragment's root.
        // INVISIBLE keeps its layout space, so the surrounding layout doesn't shift when the count
        // changes.
        View noti_icon = getActivity().findViewById(R.id.more_main_new_notice_icon);
        SharedPreferences preferences = getActivity().getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE);
        int cnt = preferences.getInt("noti_count", 0);
        noti_icon.setVisibility(cnt > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
