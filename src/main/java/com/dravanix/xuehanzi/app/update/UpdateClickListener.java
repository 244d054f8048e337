/*
 * Handles the OK button by hiding OK and close and showing cancel-download in their place. It then
 * passes the owner's context, the stored update info and a new DownloadCallback to c.a.
 */
package com.dravanix.xuehanzi.app.update;

import android.view.View;
import android.widget.Button;

import com.baidu.autoupdatesdk.AppUpdateInfo;

class UpdateClickListener implements android.view.View.OnClickListener {
  final AppVersionManager owner;

  final private AppUpdateInfo info;

  final private Button okButton;

  final private Button closeButton;

  final private Button cancelDownloadButton;

  UpdateClickListener(AppVersionManager owner, Button okButton, Button closeButton,
      Button cancelDownloadButton, AppUpdateInfo info) {
    this.owner = owner;
    this.okButton = okButton;
    this.closeButton = closeButton;
    this.cancelDownloadButton = cancelDownloadButton;
    this.info = info;
  }

  @Override
  public void onClick(View argView) {
    // Hiding OK leaves cancel-download as the only control in the popup; its listener sets
    // downloadCancelled, which DownloadCallback checks on success.
    okButton.setVisibility(View.GONE);
    closeButton.setVisibility(View.GONE);
    cancelDownloadButton.setVisibility(View.VISIBLE);
    com.baidu.autoupdatesdk.c.a(owner.context, info, new DownloadCallback(owner));
  }
}
