/*
 * Binds the voice-message screen onto a MsgVoiceActivity: a VoiceLineView, two text views, and six
 * plain views for the content group, voice group, voice image and three wave images. No listeners
 * are set, so unbind() only nulls the nine fields the constructor assigned.
 */
package vlor.net.airing.view.main.activity;

import android.widget.TextView;

import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.voiceline.VoiceLineView;

public class MsgVoiceActivityBinder<T extends MsgVoiceActivity> extends ActivityUnbinder<T> {
  public MsgVoiceActivityBinder(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mVoiceView = finder.findRequiredViewAsType(source, R.id.voice_view, "field 'mVoiceView'", VoiceLineView.class);
    target.mTextSubject = finder.findRequiredViewAsType(source, R.id.text_subject, "field 'mTextSubject'", TextView.class);
    target.mTextExample = finder.findRequiredViewAsType(source, R.id.text_example, "field 'mTextExample'", TextView.class);
    // From here on the lookups are untyped, so the group, voice image and wave fields accept any
    // View class and cannot fail on a cast.
    target.mGroupContent = finder.findRequiredView(source, R.id.group_content, "field 'mGroupContent'");
    target.mGroupVoice = finder.findRequiredView(source, R.id.group_voice, "field 'mGroupVoice'");
    target.mImgVoice = finder.findRequiredView(source, R.id.img_voice, "field 'mImgVoice'");
    target.mImgWave1 = finder.findRequiredView(source, R.id.img_wave1, "field 'mImgWave1'");
    target.mImgWave2 = finder.findRequiredView(source, R.id.img_wave2, "field 'mImgWave2'");
    target.mImgWave3 = finder.findRequiredView(source, R.id.img_wave3, "field 'mImgWave3'");
  }

  @Override
  public void unbind() {
    T target = this.target;

    // The target local is taken before super.unbind(), so the nulling below does not depend on the
    // base class's field.
    super.unbind();

    target.mVoiceView = null;
    target.mTextSubject = null;
    target.mTextExample = null;
    target.mGroupContent = null;
    target.mGroupVoice = null;
    target.mImgVoice = null;
    target.mImgWave1 = null;
    target.mImgWave2 = null;
    target.mImgWave3 = null;
  }
}
