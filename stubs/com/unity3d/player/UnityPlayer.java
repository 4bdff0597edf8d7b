package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view, which can't be had here. It shows a plain
 * background; UnitySendMessage prints each message the app sends to the game and keeps it.
 */
public class UnityPlayer extends FrameLayout {
    /**
     * Every message sent so far: {gameObject, methodName, message}.
     */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x30, 0x40));
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
        }
        System.out.println("[unity] " + gameObject + "." + methodName + "(" + message + ")");
    }
}
