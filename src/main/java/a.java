import javax.microedition.lcdui.Image;

/**
 * Plain field holder with package access, read and written directly by other classes.
 */
public final class a {
	int a;

	int b;

	int c;

	int d;

	int e;

	int f;

	int g;

	int h;

	int i;

	int j;

	Image a_2;

	Image b_2;

	Image c_2;

	Image d_2;

	boolean a_3 = false;

	boolean b_3 = false;

	int k = 0;

	long a_4;

	boolean c_3 = false;

	int l = 0;

	boolean d_3 = false;

	int m = 0;

	boolean e_2 = false;

	boolean f_2 = false;

	int n = 0;

	long b_4 = 0;
}
