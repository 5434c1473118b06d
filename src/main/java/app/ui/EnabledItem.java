/*
 * An AnimatedImageItem whose hasAction always reports true.
 */
package app.ui;

import app.ui.widget.AnimatedImageItem;

public final class EnabledItem extends AnimatedImageItem {

   public final boolean hasAction() {
      return true;
   }
}
