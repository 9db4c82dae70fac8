/*
 * Reads a train number from a text field and, after checks, opens TrainNumberResultActivity with
 * that number. The submit listener trims the input, shows a toast if it is empty, then shows
 * another toast if RegularExpression.isAZ09 rejects it. Only input that passes both checks is
 * sent.
 */
package com.calbedor.yinchuannews.train.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.activity.TrainNumberResultActivity;
import com.calbedor.yinchuannews.util.RegularExpression;

public class TrainNumberFragment extends AbsTRSFragment {
    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.train_number, null);
        Button submitBtn = (Button) view.findViewById(R.id.submit);
        editText = (EditText) view.findViewById(R.id.text_arrive_city);
        submitBtn.setOnClickListener(listener);
        return view;
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Surrounding spaces are removed before either check, so "  K12 " is tested and sent
            // as "K12".
            String key = editText.getText().toString().trim();
            if (key != null && key.length() == 0) {
                Toast.makeText(getActivity(), "清输入车次", Toast.LENGTH_LONG).show();
            } else if (!RegularExpression.isAZ09(key)) {
                Toast.makeText(getActivity(), "清输入正确的车次", Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent intent = new Intent(getActivity(),
                        TrainNumberResultActivity.class);
                // The trimmed value is sent, the same string the checks just accepted.
                intent.putExtra(TrainNumberResultActivity.EXTRA_NUMBER, key);
                startActivity(intent);
            }
        }
    };

}
