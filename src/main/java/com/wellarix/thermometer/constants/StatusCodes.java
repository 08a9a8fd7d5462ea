package com.wellarix.thermometer.constants;

public interface StatusCodes {

    // 状态码(标识)
    int codeOne = 1;
    int codeTwo = 2;
    int codeThree = 3;
    int codeFour = 4;

    int code101 = 101;

    int code201 = 201;     // --code == 201,连接超时

    int code202 = 202;     // --code == 202 token 被刷新了 （用于标识多端登录）

    int code301 = 301;     // --code == 301 没有改数据
    int code303 = 303;
    int code302 = 302;     // --code == 302 没有继续加载数据, 已经是最后一页

    // 状态码(模式)
    int modeOne = 1;
    int modeTwo = 2;
    int modeThree = 3;
    int modeFour = 4;
    int modeFive = 5;
    int modeSix = 6;

}
