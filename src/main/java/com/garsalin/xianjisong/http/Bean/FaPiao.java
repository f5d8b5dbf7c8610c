package com.garsalin.xianjisong.http.Bean;

/**
 * 发票信息
 */
public class FaPiao extends Result {
    public boolean have=false;//是否开具发票
    public String name_fapiao="";//发票抬头
    public String contents_select="";//发票内容
    /**
     * When leixing is 0 no invoice is issued and the company or personal choice does not apply.
     */
    public int leixing=0;
    // 0 不开 1 公司 2 个人  leixing”选择0就是不开发票上面1 2都去掉
}
