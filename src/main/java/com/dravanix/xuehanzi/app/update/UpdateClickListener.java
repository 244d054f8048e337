package com.dravanix.xuehanzi.app.update;

import android.view.View;
import android.widget.Button;

import com.baidu.autoupdatesdk.AppUpdateInfo;

class UpdateClickListener implements android.view.View.OnClickListener {
  final AppVersionManager owner;

  final private AppUpdateInfo info;

  final private Button btn1;

  final private Button btn2;

  final private Button btn3;

  UpdateClickListener(AppVersionManager owner, Button btn1, Button btn2, Button btn3,
      AppUpdateInfo info) {
    this.owner = owner;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.info = info;
  }

  @Override
  public void onClick(View argView) {
    // Hides OK and close, so only the cancel-download button remains clickable during the
    // download.
    btn1.setVisibility(View.GONE);
    btn2.setVisibility(View.GONE);
    btn3.setVisibility(View.VISIBLE);
    // The callback is bound to the same manager, whose progressBar and popupWindow it updates.
    com.baidu.autoupdatesdk.c.a(owner.context, info, new DownloadCallback(owner));
  }
}
