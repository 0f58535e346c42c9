/*
 * Sets two fields declared in c_2 on the given dialog object by reflection, x0 to false and y0 to
 * true. It then calls j on the manager, passes the dialog and tag to e on the result, and calls k.
 * Any failure along the way is rethrown unchanged through sneakyThrow.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.c_2;
import androidx.fragment.app.m;

import java.lang.reflect.Field;

public final class FragmentDialogUtilsKt {
    /**
     * 内部フラグを設定してからDialogFragmentをトランザクションで追加する
     * @param dialogFragment DialogFragment
     * @param fragmentManager FragmentManager
     * @param tag String
     */
    public static void showDialog(@NonNull c_2 dialogFragment,
                                  @NonNull m fragmentManager,
                                  @Nullable String tag) {
        try {
            // getDeclaredField sees only fields declared in c_2 itself, not inherited ones; a
            // missing name throws NoSuchFieldException, which the catch rethrows.
            Field statesavedField = c_2.class.getDeclaredField("x0");
            // Lets the set below succeed even if the field is not public.
            statesavedField.setAccessible(true);
            statesavedField.set(dialogFragment, false);

            Field showField = c_2.class.getDeclaredField("y0");
            showField.setAccessible(true);
            showField.set(dialogFragment, true);

            androidx.fragment.app.v ft = fragmentManager.j();
            ft.e(dialogFragment, tag);
            ft.k();
        } catch (Throwable e) {
            // sneakyThrow never returns; writing throw here only satisfies the compiler's check
            // that the method ends.
            throw sneakyThrow(e);
        }
    }

    // 検査例外も含めて受け取った例外をそのまま再送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased, so a checked
        // exception such as NoSuchFieldException leaves showDialog without a throws clause.
        throw (T) thrown;
    }
}
