/*
 * Wires the activity's injected Picasso. attach asks the linker for a Picasso binding and for the
 * members binding of PsgActivity, and getDependencies reports both. injectMembers sets mPicasso
 * before the PsgActivity binding fills the inherited fields, and get builds a new activity and
 * injects it the same way.
 */
package com.mivitra.taxi.client.feature.mybook;

import com.mivitra.taxi.client.core.app.PsgActivity;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MyBookDetailActivity$$InjectAdapter extends Binding<MyBookDetailActivity> implements Provider<MyBookDetailActivity>, MembersInjector<MyBookDetailActivity> {
  private Binding<Picasso> mPicasso;
  private Binding<PsgActivity> supertype;

  public MyBookDetailActivity$$InjectAdapter() {
    // The first key provides the activity and the members key serves field injection; false marks
    // it as not a singleton.
    super("com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity", false, MyBookDetailActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", MyBookDetailActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", MyBookDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MyBookDetailActivity get() {
    MyBookDetailActivity result = new MyBookDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MyBookDetailActivity object) {
    object.mPicasso = mPicasso.get();
    supertype.injectMembers(object);
  }
}
