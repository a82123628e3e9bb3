package com.pelbeza.culliganap.activity;

public class HomeActivity {
}
