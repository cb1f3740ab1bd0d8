package com.meta.android.mpg.shared.service;

import androidx.core.content.FileProvider;

/**
 * 下载文件使用的FileProvider
 */
public class MpgDownloadFileProvider extends FileProvider {
}
