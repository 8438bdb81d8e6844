// Stand-in for Umeng Share (a share service, not served here): the platforms a text is shared to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ
}
