/*
 * Handles the SDK's check result. A non-empty a() on the second argument is passed to c.a and ends
 * handling. Otherwise, non-null info opens the update dialog, and null info does nothing.
 */
package com.dravanix.xuehanzi.app.update;

import android.text.TextUtils;

import com.baidu.autoupdatesdk.AppUpdateInfo;

class CheckCallback implements com.baidu.autoupdatesdk.d {
  final AppVersionManager owner;

  CheckCallback(AppVersionManager appVersionManager) {
    this.owner = appVersionManager;
  }

  @Override
  public void a(AppUpdateInfo info, com.baidu.autoupdatesdk.b result) {
    if (result != null && !TextUtils.isEmpty(result.a())) {
      com.baidu.autoupdatesdk.c.a(owner.context, result.a());
      return;
    }
    if (info != null) {
      // 根据UpdateInfo弹出更新提示UI，
      // 调用SDK的接口进行下载
      owner.showUpdateDialog(info);
    }
  }
}
