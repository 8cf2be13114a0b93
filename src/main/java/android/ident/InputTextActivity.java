/*
 * Activity for text entry, started with the text in "EXT_TEXT" and an input type in "EXT_TYPE". It
 * returns the edited string in "EXT_INPUT_TEXT" on the launching Intent, with RESULT_OK.
 */
package android.ident;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.advert.app.R;

public class InputTextActivity extends Activity implements View.OnClickListener {
    Button okButton;
    Button cancelButton;
    EditText inputField;

    /**
     * Any clicked view other than the cancel button counts as OK. Cancel sets no result, so the
     * caller sees the activity's default canceled code.
     */
    public void onClick(View v) {
        if (v != cancelButton) {
            Intent data = getIntent();
            data.putExtra("EXT_INPUT_TEXT", inputField.getText().toString());
            setResult(RESULT_OK, data);
        }
        try {
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input_layout);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        inputField = (EditText) findViewById(R.id.editText);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Intent data = getIntent();
        Bundle ext = data.getExtras();
        inputField.setText(ext.getString("EXT_TEXT"));
        inputField.setInputType(ext.getInt("EXT_TYPE"));

        data.putExtra("EXT_INPUT_TEXT", inputField.getText().toString());
    }
}
