// Stand-in for the Vivo push SDK's IPushActionListener: told the state of a push request
// (0 means success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
