/*
 * Abstract BaseFragment subclass that adds no members of its own.
 */
package com.selbelor.anhydrous.employee.framework;

public abstract class BaseFragmentContainer extends BaseFragment {

}
