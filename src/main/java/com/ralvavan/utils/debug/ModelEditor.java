/*
 * Builds one row for each instance field of the object in sRef, walking its class and superclasses
 * up to Object and skipping static and final fields. Boolean fields get a check box; other
 * primitives, numbers and strings get a text box; anything else is shown as read-only text. Each
 * editable row registers a Binding. Apply runs all bindings in order, then runs sRefresher, and
 * shows "Applied" or the error. sRef must be set before the activity is created, since fields are
 * read only in onCreate, and both statics are shared by every instance.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen editing the fields (numbers, booleans, texts) of the object in {@link #sRef}. "Apply"
 * writes the values back and runs {@link #sRefresher}.
 */
public class ModelEditor extends Activity {

    /**
     * Object edited.
     */
    public static Object sRef;

    /**
     * Run after the values are applied, to show them.
     */
    public static Runnable sRefresher;

    private interface Binding {
        void apply() throws IllegalAccessException;
    }

    /**
     * Holds one entry per editable field, in the order the rows were built; it is filled only
     * during onCreate.
     */
    private final List<Binding> _bindings = new ArrayList<Binding>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(16, 16, 16, 16);

        final TextView status = new TextView(this);
        list.addView(status);
        if (sRef == null) {
            status.setText("Nothing to edit");
        } else {
            status.setText(sRef.getClass().getName());
            // Superclass fields are included, so a subclass field with the same name as a parent
            // field gets two rows, each bound to its own Field.
            for (Class<?> c = sRef.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Only fields that are neither static nor final get a row.
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        addField(list, field);
                    }
                }
            }
        }

        Button apply = new Button(this);
        apply.setText("Apply");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Bindings are applied one by one with no rollback. If the third one throws,
                    // for example on "abc" in an int box, the first two fields stay written and
                    // sRefresher does not run.
                    for (Binding binding : _bindings) {
                        binding.apply();
                    }
                    if (sRefresher != null) {
                        sRefresher.run();
                    }
                    status.setText("Applied");
                    status.setTextColor(Color.rgb(0, 128, 0));
                } catch (Exception e) {
                    status.setText("Error: " + e.getMessage());
                    status.setTextColor(Color.RED);
                }
            }
        });
        list.addView(apply);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addField(LinearLayout list, final Field field) {
        // setAccessible lets private fields be read and written; if reading still fails, the field
        // gets no row at all.
        field.setAccessible(true);
        final Class<?> type = field.getType();
        Object value;
        try {
            value = field.get(sRef);
        } catch (IllegalAccessException e) {
            return;
        }
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(this);
        name.setText(field.getName());
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        if (type == boolean.class || type == Boolean.class) {
            final CheckBox box = new CheckBox(this);
            // A null Boolean shows as unchecked, and Apply then writes true or false, never null.
            box.setChecked(Boolean.TRUE.equals(value));
            row.addView(box);
            _bindings.add(new Binding() {
                @Override
                public void apply() throws IllegalAccessException {
                    field.set(sRef, box.isChecked());
                }
            });
        } else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class) {
            final EditText edit = new EditText(this);
            // A null number or string shows as empty text. Applying empty text writes "" to a
            // String field, but parse throws NumberFormatException for a number field.
            edit.setText(value == null ? "" : String.valueOf(value));
            if (type != String.class) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            _bindings.add(new Binding() {
                @Override
                public void apply() throws IllegalAccessException {
                    // parse runs when Apply is pressed and writes to sRef as it is at that moment;
                    // if sRef now holds an object of another class, set throws.
                    field.set(sRef, parse(type, edit.getText().toString()));
                }
            });
        } else {
            TextView other = new TextView(this);
            other.setText(String.valueOf(value));
            row.addView(other, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        list.addView(row);
    }

    private static Object parse(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            // Number text is trimmed first, so " 42 " gives 42.
            return Integer.valueOf(text.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text.trim());
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text.trim());
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(text.trim());
        } else if (type == char.class || type == Character.class) {
            // A char takes the first character as typed, without trimming, and empty text gives
            // the zero char.
            return text.isEmpty() ? '\0' : text.charAt(0);
        }
        // Number types other than the six above, such as BigDecimal, pass addField's check but end
        // here and fail when applied.
        throw new IllegalArgumentException("Unsupported type " + type);
    }
}
