/**
 * Prints the integer code of the backspace escape character.
 */
public class split {

	public static void main(String a[]){
		System.out.println((int)'\b');
	}

}
