package tissue.quant.utility;

/**
 * A demo class for polymorphism
 */
class A {

	public void methodA() {

	}

}
