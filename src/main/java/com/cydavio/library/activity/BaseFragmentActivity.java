package com.cydavio.library.activity;

/**
 * Base of the screens that hold fragments: the same steps as BaseActivity, which is already a
 * FragmentActivity.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
