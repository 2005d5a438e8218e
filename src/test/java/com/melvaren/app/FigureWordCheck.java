package com.melvaren.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A figure a screen shows can be read: every amount or count shown (13.00, ￥7.00, 3单, 0.31) has a word of its own,
 * a word right before it, or a word in the same row (a list row's name or date beside its price). TappedControlCheck runs it
 * on the window of every tap; a test calls it on the screen it reads.
 */
public final class FigureWordCheck {

    /** A date names the row it stands in, as an item's name does (a report table's row: date, amount). */
    private static final Pattern DATE = Pattern.compile("\\d{1,4}([-/.]\\d{1,2}){1,2}");
    private static final Pattern FIGURE = Pattern.compile("[+\\-]?[￥¥]?[+\\-]?[x×]?\\d[\\d,]*(\\.\\d+)?\\s*(%|\\p{IsHan})?");

    private FigureWordCheck() {
    }

    public static void check(View root) {
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        for (TextView text : texts) {
            if (isFigure(text) && !labelled(text)) {
                String name = text.getId() == View.NO_ID ? text.toString() : text.getResources().getResourceEntryName(text.getId());
                throw new AssertionError(name + " shows " + text.getText() + " with no word a user can read it by");
            }
        }
    }

    private static void collect(View view, List<TextView> into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a pager shows its current page only; the pages beside it are kept off the screen
                if (!(view instanceof ViewPager) || child.getLeft() - view.getScrollX() == 0) {
                    collect(child, into);
                }
            }
        }
    }

    /** Shown text that is an amount or a count; a control (a key of a keypad, a countdown on its button) and an input field are not figures. */
    private static boolean isFigure(TextView text) {
        String t = text.getText().toString().trim();
        return !(text instanceof Button) && !text.hasOnClickListeners() && text.getKeyListener() == null
                && FIGURE.matcher(t).matches() && !t.matches("\\d{7,}");
    }

    private static boolean isWord(TextView text) {
        String t = text.getText().toString().trim();
        return text.isShown() && !FIGURE.matcher(t).matches() && (t.codePoints().anyMatch(Character::isLetter) || DATE.matcher(t).matches());
    }

    /** A word before it in its row or block, or a word in the same row, within the nearest group that holds other text. */
    private static boolean labelled(TextView figure) {
        View node = figure;
        while (node.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) node.getParent();
            List<TextView> others = new ArrayList<>();
            collect(parent, others);
            others.remove(figure);
            if (!others.isEmpty()) {
                TextView before = lastText(parent, node);
                if (before != null && isWord(before)) {
                    return true;
                }
                int top = top(figure);
                for (TextView other : others) {
                    if (isWord(other) && top(other) < top + figure.getHeight() && top < top(other) + other.getHeight()) {
                        return true;
                    }
                }
                return false;
            }
            node = parent;
        }
        return false;
    }

    /** Where a view stands on the screen, scrolled or not. */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /** The last shown text before child in parent's order (inside the siblings before it). */
    private static TextView lastText(ViewGroup parent, View child) {
        TextView last = null;
        for (int i = 0; i < parent.getChildCount() && parent.getChildAt(i) != child; i++) {
            List<TextView> in = new ArrayList<>();
            collect(parent.getChildAt(i), in);
            if (!in.isEmpty()) {
                last = in.get(in.size() - 1);
            }
        }
        return last;
    }
}
