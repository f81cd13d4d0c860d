/*
 * Defines theme constants: four colors built with Compose's Color from fixed long values, a Shapes
 * set and a Typography. The Shapes and Typography are built once, in the static block, when the
 * class is first used. Every field is public static final, so all callers share the same objects.
 */
package app.iap.view;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.Shapes;
import androidx.compose.material.Typography;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

public abstract class AppTheme {

    public static final long colorPrimary = ColorKt.Color(4286099407L);
    public static final long colorSecondary = ColorKt.Color(4282941344L);
    public static final long colorAccent = ColorKt.Color(4281360767L);
    public static final long colorBackground = ColorKt.Color(4278442693L);
    public static final Shapes appShapes;
    public static final Typography appTypography;

    static {
        // One 4 dp size feeds the first two corner shapes; the third uses 0, which gives square
        // corners.
        float f = (float) 4;
        appShapes = new Shapes(
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(f)),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(f)),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(0))
        );

        // Only one text style is supplied: 16 sp, normal weight, default font family. Every other
        // style slot is passed as null.
        appTypography = new Typography(
                null,null,null,null,null,null,null,null,null,
                new TextStyle(
                        (long) 0,

                        TextUnitKt.getSp(16),

                        FontWeight.Companion.getNormal(),null,null,

                        FontFamily.Companion.getDefault(),

                        null,
                        (long) 0,
                        null, null, null,
                        (long) 0,
                        null, null, null, 0,0,
                        (long) 0,null,null,null,0,0,null,16777177, null
                ),
                null,null,null,null,15871,null
        );
    }
}
