// Stand-in for the WeChat SDK (billing): the kinds of answer WeChat gives.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
