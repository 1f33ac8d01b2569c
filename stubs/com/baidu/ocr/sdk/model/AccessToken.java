// Stand-in for Baidu OCR (com.baidu.ocr): the token that initAccessToken hands out.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
