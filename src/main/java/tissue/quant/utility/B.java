package tissue.quant.utility;

/**
 * A demo class for polymorphism
 */
class B extends A {

	public void methodB() {

	}
}
