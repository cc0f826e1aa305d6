/*
 * Declares an empty class with no members or behaviour.
 */
package com.solnevik.LiveTrailer.utils

class ShareUtil
