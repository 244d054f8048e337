package com.dravanix.xuehanzi.app.update;

import android.view.View;

class CancelDownloadListener implements View.OnClickListener {

  final AppVersionManager owner;

  CancelDownloadListener(AppVersionManager owner) {

    this.owner = owner;

  }

  @Override
  public void onClick(View v) {
    // Needs popupWindow set, which happens only in showUpdateDialog. The SDK calls used here
    // have none that stops a download, so its completion is only kept from installing.
    owner.downloadCancelled = true;
    owner.popupWindow.dismiss();
  }
}
