/*
 * Collects one piece of text and returns it to the activity that started this one. onCreate sets
 * the layout. initView makes the title bar's back button finish without setting a result. The
 * editor's Done action hides the keyboard, puts the typed text in the "data" extra with result
 * code 200, and finishes. createPresenter supplies an InputPresenter, and initData is empty.
 */
package top.garsanex.www.activity

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.gardalix.base.utils.LoadViewHelper
import com.gardalix.base.utils.SoftInputUtils
import com.gardalix.base.widget.CommonTitleBar
import top.garsanex.www.R
import top.garsanex.www.base.MotorBaseActivity
import top.garsanex.www.mvp.model.imodel.IInputModel
import top.garsanex.www.mvp.presenter.InputPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IInputPresenter
import top.garsanex.www.mvp.view.IInputView

class InputActivity : MotorBaseActivity<IInputView, IInputModel, IInputPresenter>(), IInputView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)
    }

    override fun createPresenter(): IInputPresenter {
        return InputPresenter()
    }

    override fun initView() {
        super.initView()
        mLoadViewHelper = LoadViewHelper()
        findViewById<CommonTitleBar>(R.id.titleBar).getLeftImageButton()?.setOnClickListener { finish() }
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView?.text = "请输入"
        findViewById<EditText>(R.id.editText).setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                SoftInputUtils.closeKeybord(findViewById<EditText>(R.id.editText))
                val intent = Intent()
                intent.putExtra("data", findViewById<EditText>(R.id.editText).text.toString())
                // Callers must test for 200, not RESULT_OK (-1). Leaving through the back button
                // gives the default RESULT_CANCELED with no data.
                setResult(200, intent)
                finish()
                return@OnEditorActionListener true
            }
            false
        })
    }

    override fun initData() {

    }
}
