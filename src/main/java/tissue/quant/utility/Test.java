/*
 * Prints which of several String comparisons hold, contrasting reference equality with equals, and
 * calls methods on A and B instances.
 */
package tissue.quant.utility;

/**
 * A test class.
 */
public class Test {

	public static void main(String[] args) {
		String s1 = "abc";
		String s2 = "abc";
		String s3 = "def";
		// new String makes a distinct object, so s1 == s4 is false while s1.equals(s4) is true;
		// the equal literals s1 and s2 share one interned object, so s1 == s2 holds.
		String s4 = new String("abc");
		if (s1.equals(s2)) {
			System.out.println("s1.equals(s2)");
		}
		if (s1 == s2) {
			System.out.println("s1==s2");
		}

		if (s1 == s3) {
			System.out.println("s1==s3");
		}

		if (s1.equals(s3)) {
			System.out.println("s1.equals(s3)");
		}

		if (s1 == s4) {
			System.out.println("s1==s4");
		}

		if (s1.equals(s4)) {
			System.out.println("s1.equals(s4)");
		}

		s1 = s4;
		if (s1 == s4) {
			System.out.println("*****************");
			System.out.println("s1==s4");
			System.out.println("*****************");

		}

		if (s1.equals(s4)) {
			System.out.println("*****************");
			System.out.println("s1.equals(s4)");
			System.out.println("*****************");

		}

	}

	
	public void testPolymorphism() {
		A a = new A();
		new B().methodA();
		a.methodA();
		new B().methodB();
	}

}
