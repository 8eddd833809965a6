package com.example.zwjzgj.bean;

/**
 * Reply to the login request: the same code and msg as LoginBean2.
 */
public class LoginBeans extends LoginBean2 {
}
