/*
 * Click listener that logs a message, then has the fragment's host activity handle a back press,
 * doing nothing when the fragment has no activity.
 */
package app.store;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class BackPressClickListener
  implements View.OnClickListener
{
  public final ItemDetailFragment fragment;

  public BackPressClickListener(ItemDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void onClick(View view)
  {
    Log.e("showItemPinNumPopup ", "onClick 종료");
    FragmentActivity activity = this.fragment.getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }
}
