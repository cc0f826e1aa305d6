package com.solnevik.push.vivo;

public final class R {
	private R() {}
}
