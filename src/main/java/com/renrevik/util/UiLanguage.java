package com.renrevik.util;

/**
 * 定制语言列表
 */
public enum UiLanguage {
    /**
     * Constants keep a fixed order, and ordinal() and values() follow it, so inserting or moving a
     * constant shifts the ordinal of every later one. Unknown stays first at ordinal 0.
     */
    UILanguage_unknown,
    UILanguage_english,
    UILanguage_chinese,
    UILanguage_japan,
    /**
     * Taiwan and Hong Kong are separate constants even though both use traditional Chinese.
     */
    UILanguage_taiwan, //繁体中文
    UILanguage_hongkong, //繁体中文
    UILanguage_germany,
    UILanguage_french,
    UILanguage_russian,
    UILanguage_swedish,
    UILanguage_PT_BR, //巴西葡萄牙
    UILanguage_PT_EU, //欧洲葡萄牙
    UILanguage_korean,
    UILanguage_spanish_eu, //西班牙（欧洲）
    UILanguage_spanish,
    UILanguage_italian,
    UILanguage_Serbian,
    UILanguage_Bosnian,
    UILanguage_Macedonian,
    UILanguage_Bulgarian,
    UILanguage_Ukrainian,
    UILanguage_Greek,
    UILanguage_Norwegian,//挪威Norwegian
    UILanguage_Danish,//丹麦Danish
    UILanguage_Czech,//捷克Česky
    UILanguage_Hungarian,//匈牙利Magyar
    UILanguage_Slovak,//斯洛伐克Slovak
    UILanguage_Polish,
    UILanguage_Romanian,
    UILanguage_Finnish, //芬兰
    UILanguage_Estonian, //爱沙尼亚
    UILanguage_Latvian,  //拉脱维亚
    UILanguage_Lithuanian, //立陶宛
    UILanguage_Slovenian,    //斯洛文尼亚
    UILanguage_Croatian,   //克罗地亚
    UILanguage_Turkish,   //土耳其
    UILanguage_Vietnamese,  //越南
    UILanguage_Indonesia,  //印度尼西亚
    UILanguage_Dutch,   //荷兰
    UILanguage_Malay,     //马来西亚
    UILanguage_Thai,      //泰国
    UILanguage_Hindi,      //印度
    UILanguage_Arabic,       // 阿拉伯
    UILanguage_Farsi,       // 波斯
    UILanguage_Hebrew,       // 希伯来
    UILanguage_Catalan,       // 加泰罗尼亚
    UILanguage_Burma,       // 缅甸
}
