/**
 * Plain set of sixteen package-visible integer values, several repeated, with no behaviour of its
 * own.
 */
public final class b {
	int a = 137;

	int b = 109;

	int c = 123;

	int d = 81;

	int e = 109;

	int f = 95;

	int g = 60;

	int h = 88;

	int i = 74;

	int j = 116;

	int k = 88;

	int l = 102;

	int m = 60;

	int n = 116;

	int o = 81;

	int p = 137;
}
