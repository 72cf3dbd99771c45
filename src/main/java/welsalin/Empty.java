/*
 * Declares an empty public class with no fields or methods.
 */
package welsalin;

public class Empty{
}
