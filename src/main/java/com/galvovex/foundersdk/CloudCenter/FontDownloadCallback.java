/*
 * Tracks one font download for FontCenterImpl and sums each thread's running byte count into a
 * percentage for the owner's current download listener. When the sum reaches the total, it unzips
 * the archive and moves the first extracted file to the id_version_font.ttf path. It then
 * registers the font in the owner's manager, visible list and history, and reports success. On
 * failure it drops the partial archive and reports the error. Both outcomes remove the task from
 * downloadTasks, so the URL can be fetched again.
 */
package com.galvovex.foundersdk.CloudCenter;

import android.content.Context;

import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInnerListener;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;
import com.galvovex.foundersdk.DownCenter.DownloadRecord;
import com.galvovex.foundersdk.config.AppConfig;
import com.galvovex.foundersdk.util.Logger;
import com.galvovex.foundersdk.util.PathConstants;
import com.galvovex.foundersdk.zip.ZipUtil;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.HashMap;

class FontDownloadCallback implements FontCenterInnerListener {
    final FontCenterImpl owner;
    /**
     * Maps font ID to an int[2] holding the latest byte count from each thread. It is held per
     * callback, so a new task starts from zero.
     */
    HashMap        sizeByThread;
    private final String   zipPath;
    private final FontInfo font;
    private final Context  context;

    FontDownloadCallback(FontCenterImpl owner, String zipPath, FontInfo font, Context context) {
        this.owner = owner;
        this.zipPath = zipPath;
        this.font = font;
        this.context = context;
        sizeByThread = new HashMap();
    }

    @Override
    public void completeSize(int threadID, int fontID, int size) {

        //各线程的已完成数放入其所属字体的字典中
        Logger.log(FontCenterImpl.class, "\u5b57\u4f53\u53f7:" + fontID + ",\u7ebf\u7a0b" + threadID + "\u4e0a\u62a5\u5b8c\u6210\u6570->" + size);
        if (sizeByThread.get(fontID) == null) {
            sizeByThread.put(fontID, new int[2]);
        }
        int[] threadSizes = (int[]) sizeByThread.get(fontID);
        // A report replaces that thread's slot rather than adding to it. With thread 0 at 300 and
        // thread 1 at 200 the total is 500, and against a total of 1000 the listener gets 50.
        threadSizes[threadID % 2] = size;
        int totalComplete = 0;
        for (int m : threadSizes) {
            totalComplete += m;
        }

        // 过程回调
        DownloadRecord record = FontCenterImpl.downloadSizes.get(String.valueOf(fontID));
        // Multiplying by 100L keeps large byte counts from overflowing int before the division.
        owner.downloadListener.downloading(fontID, (int) (totalComplete*100L/record.getTotalSize()));

        //判断所属的字体是否下载完成
        String tmpFontDir;
        String targetFilePath;
        // Completion needs the sum to equal the recorded total exactly.
        if (totalComplete == record.getTotalSize()) {
            // 已下载完成
            try {
                tmpFontDir = AppConfig.tempDirPath + fontID;
                ZipUtil.unzip(zipPath, new File(tmpFontDir).getAbsolutePath(), PathConstants.zipPassword);

                // 解压执行完毕后，将第一个文件改名即可
                targetFilePath = AppConfig.fontFileDirPath + "/" + fontID + "_" + font.getVersion() + "_font.ttf";

                File filesFont = new File(targetFilePath);
                // 重命名文件
                new File(tmpFontDir).listFiles()[0].renameTo(filesFont);
                // 删除解压目录
                new File(tmpFontDir).delete();
                // 存储新的本地数据
                FounderFont targetFont = new FounderFont(this.font);
                owner.downloadManager.saveFont(targetFont);
                owner.visibleFonts.add(targetFont);
                // Once removed, a later downloadFont for this ID fails with the not-found message
                // until cacheFontInfos refills the map.
                owner.fontInfoMap.remove(this.font.getFontId());

                // 每个字体存储其下载历史
                owner.recordDownload(context, this.font, true);

                owner.downloadListener.onSuccess(fontID);
            } catch (ZipException e) {
                Logger.log(FontCenterImpl.class, "\u89e3\u538b\u7f29\u5f02\u5e38");
                // An unzip failure reports code 1003 and records no history entry, and the font is
                // not registered.
                owner.downloadListener.onFailed(1003, "\u6587\u4ef6\u4e0d\u5b8c\u6574,\u89e3\u538b\u7f29\u5931\u8d25");
                e.printStackTrace();
            }
            // 删除压缩包
            File targetFile = new File(zipPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FontCenterImpl.downloadTasks.remove(font.getDownloadUrl());
        }
    }

    @Override
    public void onFailed() {
        File targetFile = new File(zipPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        // This listener call passes the font ID, whereas the unzip failure passes 1003.
        owner.downloadListener.onFailed(font.getFontId(), "network error");
        owner.recordDownload(context, this.font, false);
        FontCenterImpl.downloadTasks.remove(font.getDownloadUrl());
    }
}
