package com.solnevik.push.xiaomi;

public final class R {
	private R() {}
}
