package com.ralvavan.dp.kioskkit;

public class KioskKitController {
}
