/*
 * Shows a letter-indexed list of air conditioner brands and returns the chosen brand to the
 * activity that started this one. onCreate builds the list, shows a progress dialog and then
 * requests all brands with the stored user name and password. The handler dismisses the dialog,
 * turns the JSON reply into AirBrand entries with a sort letter each, saves them through
 * DatabaseUtil and refreshes the adapter. mAirBrands is the one list shared by the adapter, the
 * side bar jump and the item click, so positions in the view index it directly.
 */
package com.telvira.umthink.activity.airbrand;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvira.umthink.activity.alarm.AirControlActivity;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.device.smartplug.AirBrand;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirBrandActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener{

    private ListView mListView;
    private SortAdapter adapter;
    private Toolbar toolbar;
    private List<AirBrand> mAirBrands;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ProgressDialog dialog;

    /**
     * Dismisses the progress dialog for every reply, then acts only on the timeout and brand-list
     * codes.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            switch (msg.what){
                case MainActivityHandlerParams.findAllBrandTimeout:
                    Toast.makeText(AirBrandActivity.this, getResources().getString(R.string.air_insertairbrand_fail),Toast.LENGTH_SHORT).show();
                    break;
                case MainActivityHandlerParams.findAllBrand:
                    if (msg.obj != null){
                        JSONArray ja = (JSONArray) msg.obj;
                        // Cleared first so a reply replaces any earlier entries instead of adding
                        // to them.
                        mAirBrands.clear();
                        for(int i = 0;i < ja.length();i++){
                            // A malformed entry throws inside this try and is skipped, while the
                            // rest of the array is still read.
                            try {
                                JSONObject jo = ja.getJSONObject(i);
                                AirBrand airBrand = new AirBrand(jo.getString("BRANDCODE"),jo.getString("CHINESENAME"),jo.getInt("DEVICETYPE"),jo.getString("BRANDENCODING"));
                                // The sort letter is the first character of the spelling
                                // characterParser gives for the name, upper-cased; for example a
                                // spelling beginning with g gives G, and one beginning with a
                                // digit fails the A-Z test and gives #.
                                String sortString = characterParser.getSelling(airBrand.getName()).substring(0, 1).toUpperCase(Locale.ENGLISH);
                                if (sortString.matches("[A-Z]")) {
                                    airBrand.setSortLetters(sortString.toUpperCase(Locale.ENGLISH));
                                } else {
                                    airBrand.setSortLetters("#");
                                }
                                mAirBrands.add(airBrand);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mAirBrands != null && mAirBrands.size() > 0){
                            // The list is sorted only when the database insert succeeds; if it
                            // fails the entries stay in the list unsorted.
                            if (DatabaseUtil.InsertAirBrand(mAirBrands)){
                                Collections.sort(mAirBrands, pinyinComparator);
                            }
                        }
                        // The list was changed in place, so the view is told in every case.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    public static final int RESULT_CODE = 99;

    @Override
    public int bindLayout() {
        return R.layout.act_airbrand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindView();
        initData();
        initView();

        // Sent last, after initView has created the dialog and adapter that the handler uses.
        HttpClient.getAllAirBrand(SPManager.getUserName(),SPManager.getUserPassword(),handler);
    }

    private  void bindView(){
        mListView = (ListView) findViewById(R.id.airbrand_lv);
        mListView.setOnItemClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.airbrand_toolbar);
        SideBar sideBar = (SideBar) findViewById(R.id.airbrand_sidrbar);
        TextView tv_dialog = (TextView) findViewById(R.id.airbrand_dialog);
        sideBar.setTextView(tv_dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no entry starts with the touched letter, so the list
                // stays where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });
    }

    private void initData(){
        // The adapter built in initView wraps this same list object, which is why initData must
        // run first and why the handler refills the list in place.
        mAirBrands = new ArrayList<>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    private void initView(){
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = new ProgressDialog(this);
        dialog.setTitle("正在获取列表");
        dialog.show();
        adapter = new SortAdapter(this,mAirBrands);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent only carries result data back to the caller through setResult; nothing is
        // started with it, and the caller receives RESULT_CODE 99.
        Intent data = new Intent(this, AirControlActivity.class);
        // position indexes mAirBrands directly, which holds because the adapter shows this same
        // list in the same order.
        data.putExtra("airBrandCode",mAirBrands.get(position).getBrandCode());
        data.putExtra("airName",mAirBrands.get(position).getName());
        setResult(RESULT_CODE,data);
        finish();
    }
}
