/*
 * State_0 is what BaseDAL compares the answer's state against. ServiceUrl is assignable so tests
 * can point it at their own server, and it must end with "/".
 */
package com.peltera.CaringStar.Util;

public class Constant {
    public static final int State_0 = 0;                          //请求成功
    public static String    ServiceUrl = "http://localhost:8080/";  //服务器地址
}
