package com.zendedor.zendedor;

/**
 *  Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black=0x7f050021;
    public static final int purple_200=0x7f0500be;
    public static final int purple_500=0x7f0500bf;
    public static final int purple_700=0x7f0500c0;
    public static final int teal_200=0x7f0500ce;
    public static final int teal_700=0x7f0500cf;
    public static final int white=0x7f0500d6;
  }
  public static final class drawable {
    private drawable() {}

    public static final int icon_qidong_image=0x7f07006a;
  }
  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=0x7f0c0000;
    public static final int ic_launcher_round=0x7f0c0001;
  }
  public static final class string {
    private string() {}

    public static final int app_name=0x7f0e001c;
    public static final int loading_failed_tips=0x7f0e0033;
    public static final int txt_latest_version_detected=0x7f0e007c;
    public static final int txt_update_immediately=0x7f0e007d;
    public static final int txt_update_later=0x7f0e007e;
  }
  public static final class style {
    private style() {}

    public static final int Theme_Zendedor=0x7f0f01d5;
  }
  public static final class xml {
    private xml() {}

    public static final int backup_rules=0x7f110000;
    public static final int data_extraction_rules=0x7f110001;
  }
}
