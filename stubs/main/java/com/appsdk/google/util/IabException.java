// Stand-in for the billing helper's exception.
package com.appsdk.google.util;

public class IabException extends Exception {
}
