/*
 * Dismisses the update popup on close; popupWindow must already be set by showUpdateDialog.
 */
package com.dravanix.xuehanzi.app.update;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {
  final AppVersionManager owner;

  CancelDialogListener(AppVersionManager owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.popupWindow.dismiss();
  }
}
