/*
 * 替代库：电子发票PDF解析库的发票实体（注册中心没有该库），只保留项目调用的字段。
 */
package com.ele.parse.entity;

/**
 * 从PDF发票中读出的字段
 */
public class FPEntity {
    /** 开票日期 */
    private String kprq;
    /** 发票号码 */
    private String fphm;
    /** 发票代码 */
    private String fpdm;
    /** 校验码 */
    private String jym;
    /** 价税合计 */
    private String jshj;
    /** 合计金额（不含税） */
    private String hjje;
    /** 销售方纳税人识别号 */
    private String seller_nsrsbh;

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    public String getJshj() {
        return jshj;
    }

    public void setJshj(String jshj) {
        this.jshj = jshj;
    }

    public String getHjje() {
        return hjje;
    }

    public void setHjje(String hjje) {
        this.hjje = hjje;
    }

    public String getSeller_nsrsbh() {
        return seller_nsrsbh;
    }

    public void setSeller_nsrsbh(String seller_nsrsbh) {
        this.seller_nsrsbh = seller_nsrsbh;
    }
}
