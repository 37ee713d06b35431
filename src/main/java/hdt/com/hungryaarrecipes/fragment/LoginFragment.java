/*
 * Shows a login prompt whose button opens the login screen through Activity_Start.loginNoClear,
 * passing on the displayPos value this fragment received in its arguments.
 */
package hdt.com.hungryaarrecipes.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hdt.com.hungryaarrecipes.R;
import hdt.com.hungryaarrecipes.utils.Activity_Start;
import hdt.com.hungryaarrecipes.utils.Constants;

public class LoginFragment extends Fragment {

    TextView logintextview;
    Button loginButton;
    int displayPos;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        // getArguments() must not be null. A missing displayPos key gives 0, which is passed
        // unchanged to loginNoClear.
        displayPos = getArguments().getInt("displayPos");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "hdt.com.hungryaarrecipes.fragment - LoginFragment:" + displayPos);

        logintextview=(TextView)view.findViewById(R.id.logintextview);
        loginButton=(Button)view.findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Start.loginNoClear(getActivity(),displayPos);
            }
        });
        return view;
    }
}
