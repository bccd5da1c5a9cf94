/*
 * Merges a server list of picture templates into the local database, matching entries to stored
 * rows by name. With first set, it loads every stored template, updates the matches, inserts the
 * rest, and writes both groups in batches. Otherwise each entry's handle code picks one action
 * against the row found by name: insert or re-weight, refresh fields, delete with the user's saved
 * work and its files, or reset the content and drop the local files. ServerDataManger.insertData
 * calls it before the other repos and passes the first flag.
 */
package com.obtetro.coloringbynumber.repository;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImgInfoRepo {

    public static void insertImgInfoData(@Nullable List<ImgInfo> imgInfoList, boolean first) {
        if (imgInfoList == null) {
            return;
        }
        LogUtils.Loge("okhttp==insert", imgInfoList.size());
        if (first) {
            List<ImgInfo> localImgInfoList = GreenDaoUtils.queryAllTemplate();
            // Name-to-row index of every stored template, used to match incoming entries. A
            // duplicate local name keeps only the last row read.
            Map<String, WeakReference<ImgInfo>> map = new HashMap<>();
            for (ImgInfo imgInfo : localImgInfoList) {
                map.put(imgInfo.getName(), new WeakReference<>(imgInfo));
            }

            List<ImgInfo> updateList = new LinkedList<>();
            List<ImgInfo> insertList = new LinkedList<>();

            for (ImgInfo imgInfo : imgInfoList) {
                ImgInfo imgInfoInDb = null;
                // A name with no entry, or a reference that has been cleared, leaves imgInfoInDb
                // null and sends the entry to the insert branch.
                if (map.containsKey(imgInfo.getName())) {
                    WeakReference<ImgInfo> weakReference = map.get(imgInfo.getName());
                    if (weakReference != null) {
                        imgInfoInDb = weakReference.get();
                    }
                }
                // The matched local object is reused, so only id, weight and typeId come from the
                // server. Its other stored fields, including isNew, stay as loaded.
                if (imgInfoInDb != null) {
                    imgInfoInDb.setId(imgInfo.getId());
                    imgInfoInDb.setWeight(imgInfo.getWeight());
                    imgInfoInDb.setTypeId("type_0");
                    updateList.add(imgInfoInDb);
                } else {
                    // Only new rows get isNew computed from their activeTime.
                    ServerDataManger.checkImgIsNew(imgInfo);
                    imgInfo.setTypeId("type_0");
                    insertList.add(imgInfo);
                }

            }
            // Both lists go through insertTemplate. Empty lists are skipped to avoid a needless
            // write.
            if (updateList.size() > 0) {
                GreenDaoUtils.insertTemplate(updateList);
            }
            if (insertList.size() > 0) {
                GreenDaoUtils.insertTemplate(insertList);
            }
        } else {
            // In incremental mode each entry costs its own query and write. Handle codes other
            // than 1 to 4 are ignored.
            for (ImgInfo imgInfo : imgInfoList) {
                switch (imgInfo.getHandle()) {
                    case 1: {
                        ImgInfo imgInfoInDb = GreenDaoUtils.queryTemplate(imgInfo.getName());
                        if (imgInfoInDb != null) {
                            // Here weight comes from the server's sequence value, not from
                            // getWeight as in the first-sync branch and in handle 2.
                            imgInfoInDb.setWeight(imgInfo.getSequence());
                            imgInfoInDb.setTypeId("type_0");
                            GreenDaoUtils.updateTemplate(imgInfoInDb);
                        } else {
                            ServerDataManger.checkImgIsNew(imgInfo);
                            imgInfo.setTypeId("type_0");
                            GreenDaoUtils.insertTemplate(imgInfo);
                        }
                        break;
                    }
                    // Handle 2 only refreshes a row that already exists. An unknown name is
                    // dropped rather than inserted.
                    case 2: {
                        ImgInfo imgInfoInDb = GreenDaoUtils.queryTemplate(imgInfo.getName());
                        if (imgInfoInDb != null) {
                            imgInfoInDb.setActiveTime(imgInfo.getActiveTime());
                            imgInfoInDb.setWeight(imgInfo.getWeight());
                            imgInfoInDb.setContentUrl(imgInfo.getContentUrl());
                            imgInfoInDb.setThumbnailUrl(imgInfo.getThumbnailUrl());
                            // The sale type is replaced only while paint progress is 0, so a
                            // picture the user has started keeps the sale type it had.
                            if (imgInfoInDb.getPaintProgress()==0){
                                imgInfoInDb.setSaleType(imgInfo.getSaleType());
                            }
                            GreenDaoUtils.updateTemplate(imgInfoInDb);
                        }
                        break;
                    }
                    case 3: {
                        ImgInfo imgInfoInDb = GreenDaoUtils.queryTemplate(imgInfo.getName());
                        if (imgInfoInDb != null) {
                            // The template row is deleted first, then any saved work with the same
                            // name. That work's SVG file and its "paint" sibling are removed from
                            // the app files directory.
                            GreenDaoUtils.deleteTemplate(imgInfoInDb);
                            UserWork userWork = GreenDaoUtils.queryUserWorkByName(imgInfoInDb.getName());
                            if (userWork != null) {
                                String dirPath = Utils.getApp().getFilesDir().getAbsolutePath();
                                File fileSvg = new File(dirPath + "/" + userWork.getSvgFileName());
                                File filePaintSvg = new File(dirPath + "/" + userWork.getSvgFileName() + "paint");
                                if (filePaintSvg.exists()) {
                                    filePaintSvg.delete();
                                }
                                if (fileSvg.exists()) {
                                    fileSvg.delete();
                                }
                                GreenDaoUtils.deleteUserWork(userWork);
                            }
                        }
                        break;
                    }
                    // This case has no braces, so its imgInfoInDb is declared in the switch scope.
                    // The block-scoped cases above keep it from clashing with their own variables.
                    case 4:
                        ImgInfo imgInfoInDb = GreenDaoUtils.queryTemplate(imgInfo.getName());
                        if (imgInfoInDb != null) {
                            //重置当前的文件
                            imgInfoInDb.setContentUrl(imgInfo.getContentUrl());
                            imgInfoInDb.setSaleType(imgInfo.getSaleType());
                            //删除本地已保存的文件（包括原始和绘画进度）
                            GreenDaoUtils.updateTemplate(imgInfoInDb);
                            // The second argument is true only when the template name starts with
                            // "t". The path comes from Utils.getFileAbsolutePath.
                            File localFile = new File(Utils.getFileAbsolutePath(imgInfoInDb.getName(), imgInfoInDb.getName().startsWith("t")));
                            if (localFile.exists()) {
                                localFile.delete();
                            }
                            //清除saveWork
                            UserWork userWork = GreenDaoUtils.queryUserWorkByName(imgInfoInDb.getName());
                            //判断是否有work的数据库信息，有则删除
                            if (userWork != null) {
                                String dirPath = Utils.getApp().getFilesDir().getAbsolutePath();
                                File fileSvg = new File(dirPath + "/" + userWork.getSvgFileName());
                                File filePaintSvg = new File(dirPath + "/" + userWork.getSvgFileName() + "paint");
                                if (filePaintSvg.exists()) {
                                    filePaintSvg.delete();
                                }
                                if (fileSvg.exists()) {
                                    fileSvg.delete();
                                }
                                GreenDaoUtils.deleteUserWork(userWork);
                            }
                        }
                        break;
                }
            }
        }
    }

}
