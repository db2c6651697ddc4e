/*
 * Click listener whose click does nothing, shared through one static instance.
 */
package app.store;

import android.view.View;

public final class NoOpClickListener
  implements View.OnClickListener
{
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();
  
  public void onClick(View view) {}
}
