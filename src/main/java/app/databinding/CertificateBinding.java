/*
 * Abstract base binding that keeps a reference to the one CertificateView of its layout, handed in
 * once by a subclass constructor after the view tree is mapped.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateView;

public abstract class CertificateBinding extends ViewDataBinding {
  @NonNull
  public final CertificateView certificateView;

  protected CertificateBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final CertificateView certificateView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.certificateView = certificateView;
  }
}
