package com.zalratec.api;

public class ApiClientHelper {}
