package com.melvaren.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A figure a screen shows can be read: every amount or count shown (13.00, ￥7.00, 3单, 0.31) has a word of its own,
 * a word right before it, or a word in the same row (a list row's name or date beside its price). TappedControlCheck runs it
 * on the window of every tap; a test calls it on the screen it reads. An input field shown has its word as well: a hint,
 * a word in its row, or a label right above it. The action bar stands at the top, and its title reads on the bar's colour.
 */
public final class FigureWordCheck {

    /** A date names the row it stands in, as an item's name does (a report table's row: date, amount). */
    private static final Pattern DATE = Pattern.compile("\\d{1,4}([-/.]\\d{1,2}){1,2}");
    private static final Pattern FIGURE = Pattern.compile("[+\\-]?[￥¥]?[+\\-]?[x×]?\\d[\\d,]*(\\.\\d+)?\\s*(%|\\p{IsHan})?");

    private FigureWordCheck() {
    }

    public static void check(View root) {
        View bar = root.findViewById(R.id.toolbar);
        View content = root.findViewById(android.R.id.content);
        if (bar != null && bar.isShown() && content != null) {
            if (top(bar) > top(content)) {
                throw new AssertionError("the action bar stands " + (top(bar) - top(content)) + " px below the top of the page");
            }
            TextView title = bar.findViewById(R.id.title_tv);
            int behind = bar.getBackground() instanceof ColorDrawable ? ((ColorDrawable) bar.getBackground()).getColor() : Color.WHITE;
            if (title != null && title.isShown() && title.length() > 0
                    && Math.abs(Color.luminance(title.getCurrentTextColor()) - Color.luminance(behind)) < 0.4) {
                throw new AssertionError("the title " + title.getText() + " can't be read on its bar");
            }
        }
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        for (TextView text : texts) {
            if (isFigure(text) && !labelled(text, false)) {
                String name = text.getId() == View.NO_ID ? text.toString() : text.getResources().getResourceEntryName(text.getId());
                throw new AssertionError(name + " shows " + text.getText() + " with no word a user can read it by");
            }
            if (text.getKeyListener() != null && !(text instanceof Button) && !fieldLabelled(text)) {
                String name = text.getId() == View.NO_ID ? text.toString() : text.getResources().getResourceEntryName(text.getId());
                throw new AssertionError(name + " is an input field with no word that tells what it takes");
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

    /**
     * A word before it in its row or block, or a word in the same row, within the nearest group that holds other text. For a
     * field, the word is a label (no control) and stands in its row or as the view right before it (the label above a field).
     */
    private static boolean labelled(TextView view, boolean field) {
        View node = view;
        while (node.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) node.getParent();
            List<TextView> others = new ArrayList<>();
            collect(parent, others);
            others.remove(view);
            if (!others.isEmpty()) {
                int at = parent.indexOfChild(node);
                View before = field ? (at > 0 ? parent.getChildAt(at - 1) : null) : lastText(parent, node);
                if (before instanceof TextView && (field ? isLabel((TextView) before) : isWord((TextView) before))) {
                    return true;
                }
                int top = top(view);
                for (TextView other : others) {
                    if ((field ? isLabel(other) : isWord(other)) && top(other) < top + view.getHeight() && top < top(other) + other.getHeight()) {
                        return true;
                    }
                }
                return false;
            }
            node = parent;
        }
        return false;
    }

    /** A hint, or a label in the field's row or right above it; a picker's wheel shows its value and is not a field to fill. */
    private static boolean fieldLabelled(TextView field) {
        if (field.getHint() != null && field.getHint().toString().trim().length() > 0) {
            return true;
        }
        for (View up = field; up.getParent() instanceof View; up = (View) up.getParent()) {
            if (up.getParent() instanceof NumberPicker) {
                return true;
            }
        }
        return labelled(field, true);
    }

    /** A word that is neither a control (a button, a tappable text) nor a field's own input. */
    private static boolean isLabel(TextView text) {
        return !(text instanceof Button) && !text.hasOnClickListeners() && text.getKeyListener() == null && isWord(text);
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
