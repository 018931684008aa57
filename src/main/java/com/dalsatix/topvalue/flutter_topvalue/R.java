package com.dalsatix.topvalue.flutter_topvalue;

public final class R {

    private R() {
    }
}
