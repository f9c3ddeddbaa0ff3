// Stand-in for Umeng social share: the entity handed to share callbacks.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
