/*
 * Reports download events into the popup built by showUpdateDialog. Percent progress goes to
 * progressBar, and both failure and success dismiss the popup. On success, the file path goes to
 * c.a unless cancel-download was tapped.
 */
package com.dravanix.xuehanzi.app.update;

class DownloadCallback implements com.baidu.autoupdatesdk.e {

  final AppVersionManager owner;

  DownloadCallback(AppVersionManager owner) {
    this.owner = owner;
  }

  @Override
  public void a() {

  }

  @Override
  public void a(int percent, long rcvLen, long fileSize) {
    // 此回调可用于更新UI的下载进度
    owner.progressBar.setProgress(percent);
  }

  @Override
  public void a(Throwable error, String content) {
    // 下载失败
    owner.popupWindow.dismiss();
  }

  @Override
  public void a(String argFilePath) {
    // 当下载成功时会回调
    owner.popupWindow.dismiss();
    if (!owner.downloadCancelled) {
      com.baidu.autoupdatesdk.c.a(owner.context, argFilePath);
    }
  }

  @Override
  public void b() {

  }
}
