package com.weldemex.dial0.pojo;

/**POJO class FOR FORGOT PASSWORD*/
public class ForgotPasswordPojo {
}
