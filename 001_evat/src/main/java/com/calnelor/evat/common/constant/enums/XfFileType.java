/*
 * Distinguishes stored files as invoice ("1") or attachment ("2"); getFileType(String) resolves a
 * code by scanning the constants in order.
 */
package com.calnelor.evat.common.constant.enums;

import java.util.Objects;

/**
 * 存储文件类型枚举
 */
public enum XfFileType {

    INVOICE("1", "发票"),
    ATTACHMENTS("2", "附件");

    private String fileType;
    private String desc;

    XfFileType(String fileType, String desc) {
        this.fileType = fileType;
        this.desc = desc;
    }

    public static XfFileType getFileType(String fileType) {
        for (XfFileType value : XfFileType.values()) {
            if (Objects.equals(value.getFileType(), fileType)) {
                return value;
            }
        }
        // Any code without a match, including null, returns null; for example, "0" yields null.
        return null;
    }

    public String getFileType() {
        return fileType;
    }

    public String getDesc() {
        return desc;
    }
}
