/*
 * data is an array here, unlike most response beans in this package; each entry offers its
 * full-image and thumbnail addresses through getters only.
 */
package com.zy.timetools.beans;

import java.util.List;

/** ApiBg/getList 返回的背景图片列表 */
public class DetailBgBean extends NetBaseBean {

    List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String img; //大图地址，存为倒数日的 detail_bg_id
        String little; //缩略图地址

        public String getImg() {
            return img;
        }

        public String getLittle() {
            return little;
        }
    }
}
