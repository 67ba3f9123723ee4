package com.brirorel.android.scratch;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileWriter;

public class S {
    public static void out(String s) {
        try (FileWriter w = new FileWriter("/tmp/jh_out.txt", true)) { w.write(s + "\n"); } catch (Exception e) {}
    }
    public static Fragment page(Activity main, Class<?> type) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return c;
        }
        return null;
    }
    public static View in(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }
    public static String dump(View v) { StringBuilder sb = new StringBuilder(); d(v, 0, sb); return sb.toString(); }
    static void d(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != 0) return;
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        String t = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !t.isEmpty()) sb.append("  ".repeat(depth)).append(id).append(' ').append(v.getClass().getSimpleName()).append(t).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) d(((ViewGroup) v).getChildAt(i), depth + 1, sb);
    }
}
